/*
 * Paints a label cell in its own local coordinates, starting at 0,0. It fills the background only
 * for an opaque colour other than white, then draws the style's borders, then draws the parsed
 * text in the content area inside the style's insets. Text goes through the cell's own render when
 * it has one, otherwise through StyleRender. getPainter returns a new instance on each call, so
 * the border helpers are not shared between instances.
 */
package kd.bos.print.core.model.ui.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import kd.bos.print.core.ctrl.common.util.STConverter;
import kd.bos.print.core.ctrl.kdf.util.render.BorderRender;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.IRender;
import kd.bos.print.core.model.ui.component.LabelCell;
import kd.bos.print.core.model.ui.component.PainterInfo;

public class LabelCellViewPainter extends LabelCellView
{
	private BorderRender borderRender = new BorderRender();
	
	public LabelCellViewPainter()
	{
	}
	
	public static void release()
	{
	}
	
	public static LabelCellViewPainter getPainter()
	{
		return new LabelCellViewPainter();
	}
	
	/**
	 * The painter must be a LabelCell, or the casts below throw ClassCastException.
	 */
	public void paint(Graphics g,IPainter painter,PainterInfo graInfo)
	{
		Rectangle2D.Float rc = painter.getPainterBounds();
		Color backColor = painter.getBackGround();
        if (backColor!=null && !Color.white.equals(backColor) && backColor.getAlpha()==255)
        {
            Color oldColor = g.getColor();
            g.setColor(backColor);
            ((Graphics2D) g).fill(new Rectangle2D.Float(0, 0, rc.width, rc.height));
            g.setColor(oldColor);
        }
        
		Style style = painter.getStyle();
		
		// Borders are drawn before the default style is substituted, so a cell without a style
		// gets no border but its text still uses the default style.
		drawBorders(0,0,rc.width,rc.height,style,g);
		if(style==null)
		{
			style = Styles.getDefaultStyle();
		}

		IRender render = painter.getRender();
		Rectangle rcContent = StyleRender.getContentBounds((int)rc.width, (int)rc.height, style);
		String text = ((LabelCell)painter).getParserText(graInfo);
		// Encoding 1 converts traditional to simplified Chinese and 2 converts simplified to
		// traditional; any other value leaves the text as it is.
		int encode = graInfo.getEncode();
		if(encode == 1)
			text = STConverter.tc2sc(text);
		else if(encode == 2)
			text = STConverter.sc2tc(text);
		
		// 判断是否黑白打印
		boolean isBlackWhite = ((LabelCell)painter).isBlackWhite();
		// The black-and-white flag is passed to StyleRender before either drawing path runs.
		StyleRender.setBlackWhite(isBlackWhite);
		if(render==null)
		{
			StyleRender.drawText(g,rcContent, text, style,((LabelCell)painter).isKeepClip(),0);
		}
		else
		{
			// A custom render gets the same text, with the traditional/simplified conversion
			// above applied.
			render.drawText(g,rcContent, text, style, painter);
		}
	}
	
	private final BorderRender.BorderInfo borderInfo  = new BorderRender.BorderInfo(15);
	private void drawBorders(float x,float y,float w,float h,Style style,Graphics g)
	{
		 if(style==null)
			 return;
		 this.borderRender.draw(g,new Rectangle2D.Float(x,y,w,h),borderInfo,style);
	}
}
