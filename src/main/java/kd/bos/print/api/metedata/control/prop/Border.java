/*
 * Models a border as three per-side properties, colour, width and style, each a BorderProp holding
 * top, right, bottom and left values. newDefault fills all four sides with one fixed colour, width
 * 0 and style "solid". The static toObject and toLocalObject turn a raw map into a Border, or into
 * a LocaleValue of Borders, by writing it to a JSON string with fastjson and parsing that string
 * as Border. equals compares the three properties through a helper that tolerates null.
 */
package kd.bos.print.api.metedata.control.prop;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;

import kd.bos.print.api.metedata.LocaleValue;

/**
 *  边框
 *
 */
public class Border implements Serializable {

    private static final long serialVersionUID = 416503794410684733L;
    private BorderProp<String> color;
    private BorderProp<Number> width;
    private BorderProp<String> style;

    /**
     * 默认的线型色：'#212121'
     * 默认的线宽：0
     * 默认的线型：'solid'
     * @return 默认的边框对象
     */
    public static Border newDefault () {
        // Each call builds new BorderProp objects, so callers can change the returned border
        // without affecting later defaults.
        Border border = new Border();

        BorderProp<String> color = new BorderProp<>();
        color.setTop("#212121");
        color.setRight("#212121");
        color.setLeft("#212121");
        color.setBottom("#212121");

        BorderProp<Number> width = new BorderProp<>();
        // Width is set to the Integer 0 on every side, so a border parsed with a different Number
        // type for 0 may not compare equal to this default.
        width.setTop(0);
        width.setRight(0);
        width.setLeft(0);
        width.setBottom(0);

        BorderProp<String> style = new BorderProp<>();
        style.setTop("solid");
        style.setRight("solid");
        style.setLeft("solid");
        style.setBottom("solid");

        border.setColor(color);
        border.setWidth(width);
        border.setStyle(style);
        return border;
    }

    public BorderProp<String> getColor() {
        return color;
    }

    public void setColor(BorderProp<String> color) {
        this.color = color;
    }

    public BorderProp<Number> getWidth() {
        return width;
    }

    public void setWidth(BorderProp<Number> width) {
        this.width = width;
    }

    public BorderProp<String> getStyle() {
        return style;
    }

    public void setStyle(BorderProp<String> style) {
        this.style = style;
    }

    public static Object toObject(Object object) {
    	// The unchecked cast throws ClassCastException for a non-Map argument. The round trip
    	// through a JSON string lets fastjson bind the map's keys to the color, width and style
    	// properties.
    	Map<String, Object> map =  (Map<String, Object>)object;
    	String json = JSONObject.toJSONString(map);
    	return JSONObject.parseObject(json, Border.class);
    	
    }
    
    public static Object toLocalObject(Object object) {
    	
    	// Each map entry key is reused unchanged as the LocaleValue key. For example, a map with
    	// two keys, each holding a border map, yields a LocaleValue with the same two keys, each
    	// mapped to its parsed Border.
    	Map<String, Object> map =  (Map<String, Object>)object;
    	LocaleValue<Border> localeValue = new LocaleValue<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
        	 Object border = entry.getValue();
        	String json = JSONObject.toJSONString(border);
        	Border parsedBorder = JSONObject.parseObject(json, Border.class);
        	localeValue.put(entry.getKey(), parsedBorder);
        }
        return localeValue;
    }
    
    @Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Border)) {
			return false;
		}
		Border border = (Border) obj;
		// All three properties must match. A border missing any one property equals another border
		// only if that border is missing the same one.
		if (equalVal(this.getWidth(), border.getWidth()) 
				&& equalVal(this.getStyle(), border.getStyle())
				&& equalVal(this.getColor(), border.getColor())) {
			return true;
		}
		return false;

	}

	private boolean equalVal(BorderProp obj1, BorderProp obj2) {
		// Two nulls are equal and a null against a non-null is not; otherwise the result comes
		// from BorderProp.equals.
		if (obj1 == null) {
			return obj1 == obj2;
		}
		return obj1.equals(obj2);
	}
	
}
