/*
 * Holds everything needed to write one output element into a spreadsheet grid. This covers its
 * value and content type, a POI CellStyle, optional image style data, and a rectangle of grid
 * positions from (x1,y1) up to but excluding (x2,y2). It also holds the measured width and height,
 * a scale mode, a free-form config map, and a layer number. compareTo orders cells by layer, so
 * sorting puts lower layers first. takenLand lists every grid position the rectangle covers.
 */
package kd.bos.print.core.ctrl.print.xls.exobject;

import java.awt.Image;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * 含义：输出表格中的最小实体类。 此类包含了表格中一个单元格所需要包含的所有信息，例如：单元格坐标、单元格值、单元格Style等信息
 */
public class BasicCell implements IExObject,Comparable
{

    /**
     * 1.单元格的值。
     */
    private Object _value;

    /**
     * 2.单元格格式化。 请参见<code>org.apache.poi.ss.usermodel.CellStyle</code>
     */
    private CellStyle _style;
    
    /**
     * 3.单元格内容为image时图片的style信息。
     */
    private int[] _imgStyle;
    
    /**
     * 含义: X1 组成:
     * 由X1、X2、Y1、Y2组成表格里此元素站的区域。 其中：X1表示坐标在左上坐标X方向的位置，X2表示坐标在右下坐标X方向的位置。
     * Y1表示坐标在左上坐标Y方向的位置，Y2表示坐标在右下坐标Y方向的位置。
     */
    private int _x1;

    /**
     * Exclusive bound: takenLand covers columns x1 through x2-1, and the same holds for _y2 with
     * rows.
     */
    private int _x2;

    private int _y1;

    private int _y2;

    /**
     * 元素ID
     */
    private String _Id;

    /**
     * 元素的实际宽度
     */
    private float _width;

    /**
     * 元素的实际高度
     */
    private float _height;

    /**
     * 元素的缩放模式
     */
    private int _scaleModel;

    /**
     * 层次，值越大层次越高
     */
    private int _layer;

    /**
     * 单元格中的内容类型
     */
    private int _type;
    
    /**
     * 元素配置扩展
     */
    private Map config;

    /**
     * Content-type codes kept in _type. Only TYPE_IMG changes how getImage treats the value; the
     * other codes are simply stored and returned.
     */
    public final static int TYPE_TEXT = 0;
    
    public final static int TYPE_IMG = 1;
    
    public final static int TYPE_IMGCON = 2;
    
    public final static int TYPE_CONTAINER = 3;

    public final static int TYPE_BARCODE = 4;

    public final static int TYPE_VAR_TEXT = 5;
    
    /**
     * 检查cell的参数是否完整
     */
    public boolean isValid()
    {
        // Requires a strictly positive extent on both axes. A cell with x1=3, x2=3 is invalid
        // because it covers no position.
        if(_x2 > _x1 && _y2 > _y1)
            return true;
        return false;
    }

    public void setScaleModel(int model)
    {
        _scaleModel = model;
    }

    public int getScaleModel()
    {
        return _scaleModel;
    }

    public float getWidth()
    {
        return _width;
    }

    public void setWidth(float width)
    {
        _width = width;
    }

    public float getHeight()
    {
        return _height;
    }

    public void setHeight(float height)
    {
        _height = height;
    }

    /**
     * 构造函数
     * 
     * @param Id
     *            元素ID
     */
    public BasicCell(String Id)
    {
        this._Id = Id;
        // New cells default to text until setType is called.
        this._type = TYPE_TEXT;
    }

    public int getX1()
    {
        return this._x1;
    }

    public void setX1(int x1)
    {
        this._x1 = x1;
    }

    public int getX2()
    {
        return this._x2;
    }

    public void setX2(int x2)
    {
        this._x2 = x2;
    }

    public int getY1()
    {
        return this._y1;
    }

    public void setY1(int y1)
    {
        this._y1=y1;
    }

    public int getY2()
    {
        return this._y2;
    }

    public void setY2(int y2)
    {
        this._y2 = y2;
    }

    public void setValue(Object value)
    {
    	this._value = value;
    }

    public void setStyle(CellStyle style)
    {
        this._style = style;
    }

    public void setLayer(int layer)
    {
        this._layer = layer;
    }

    public CellStyle getStyle()
    {
        return _style;
    }

    public void setType(int type) {
		_type = type; 
	}
    
    public int getType() {
		return _type; 
	}

    public String getText()
    {
        if(_value != null)
        {
            return _value.toString();
        }
        else
        {
            // A null value reads as an empty string, so toString and text output never print
            // "null".
            return "";
        }
    }
    
    public Image getImage() {
    	// The value is returned as an Image only for TYPE_IMG. In that case the cast throws
    	// ClassCastException if the stored value is not an Image. Every other type yields null.
    	if(_type == TYPE_IMG) {
    		Object o = this._value; 
    		return (Image)o;
    	}
    	else {
    		return null;
    	}
    }

    public boolean isMerge()
    {
        // True exactly when the rectangle is one column by one row. For example, x1=2, x2=3, y1=5,
        // y2=6 gives true.
        if(_x2 - _x1 == 1 && _y2-_y1 == 1)
            return true;
        return false;
    }

    /**
     * Returns flattened (x, y) pairs in column-major order. Example: x1=2, x2=4, y1=5, y2=6 gives
     * an array of 2*1*2=4 ints. i=0, j=0 writes index 0 as (2,5). i=1, j=0 writes index
     * (1*1+0)<<1=2 as (3,5). The result is [2,5,3,5]. A one-by-one cell returns just {x1,y1}.
     */
    public int[] takenLand()
    {
        if(this.isMerge())
            return this.getLocation();
        int[] returnArr = new int[(_x2 - _x1) * (_y2 - _y1) * 2];
        for(int i = 0; i < _x2 - _x1; i++)
        {
            for(int j = 0; j < _y2 - _y1; j++)
            {
                int index = (i * (_y2 - _y1) + j) << 1;
                returnArr[index] = this._x1 + i;
                returnArr[index + 1] = this._y1 + j;
            }
        }
        return returnArr;
    }

    public int[] getLocation()
    {
        int[] result = {_x1,_y1};
        return result;
    }

    public int getLayer()
    {
        return this._layer;
    }
    
    public int compareTo(Object obj)
    {
        // Difference of layers: negative when this cell lies below the other. It accepts any
        // IExObject, not only BasicCell.
        return this._layer - ((IExObject)obj).getLayer();
    }

    public String toString()
    {
        return "location: (" + this.getX1() + "," + this.getY1() + "," + this.getX2() + "," + this.getY2() + ")" + "value: "
                + this.getText();
    }

    public String getId()
    {
        return this._Id;
    }
    
    public int[] getImgStyle() {
    	return _imgStyle;
    }
    
    public void setImgStyle(int[] style) {
    	_imgStyle = style;
    }

	public Map getConfig() {
		return config;
	}

	public void setConfig(Map config) {
		this.config = config;
	}
    
    
}
