/*
 * Paints one printed page in layers: a background colour and image first, then the header, footer
 * and body, and last an optional centred watermark. Each child is drawn by paintCanvas on its own
 * copy of the graphics context, clipped to the child's scaled bounds, moved to its location and
 * scaled by the painter info. The body is required, and painting throws if it is missing. The
 * body's own painter info, when set, is used instead of the one passed in, while the header,
 * footer and watermark use the caller's.
 */
package kd.bos.print.core.model.ui.component;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.SwingUtilities;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.print.core.ctrl.print.util.ImageFillUtil;

/**
 * 表示用户打印模板中的一个页面
 */
public class Paper extends Canvas implements Cloneable
{
	/**
	 * 正文头
	 */
	private Canvas header;

	/**
	 * 正文页body
	 */
	private Page body;

	/**
	 * 正文尾
	 */
	private Canvas footer;

	private MixVariantLabelCell waterMark;

	/**
	 * 背景图片
	 */
	private Image backGroundImage;

	/**
	 * 背景图片的填充模式
	 */
	private byte backGroundImageFillMode = 3;
	/**
	 * 当前页面的索引
	 */
	private int paperIndex = -1;
	/**
	 * 页面类型
	 */
	private short paperType = 1;

	private boolean isDynamicPaper;

	private static final int CENTERALIGN_HORIZONTAL = 1;
	private static final int CENTERALIGN_VERTICAL = 2;
	private static final int CENTERALIGN_CENTER = 3;
	private static final int CENTERALIGN_DEFAULT = 0;
	
	public Paper(){}

	public Paper(int index){
		this.paperIndex = index;
	}
	
	protected Paper(short newValue)
	{
		this.paperType = newValue;
	}
	
	public void updateView()
	{
	}


	/**
	 * The order sets the stacking: the background goes under everything and the watermark over the
	 * body.
	 */
	public void painting(Graphics g,PainterInfo info){
		paintBackGround(g, info);
		paintBody(g, info);
		if(this.waterMark!=null){
		paintWaterMark(g,info);
		}
	}
	
	private void paintBackGround(Graphics g,PainterInfo info){
		Graphics2D g2d = (Graphics2D)g;
		Color color = getBackGround();

		if(color!=null)
		{
			// The previous colour is put back so that later painting on the same context is not
			// tinted by the background.
			Color oldColor = g.getColor();
			g.setColor(color);
			((Graphics2D)g).fill(getPainterBounds());
			g.setColor(oldColor);
		}
		
		
		if(backGroundImage!=null)
		{
			Rectangle2D.Float rect = this.getPainterBounds();
			ImageFillUtil.draw(g2d, backGroundImage, rect, backGroundImageFillMode);
		}
	}

	/**
	 * 绘制页面body;
	 * @param g
	 */
    private void paintBody(Graphics g,PainterInfo info)
    {
		Graphics2D g2d = (Graphics2D)g;
		Canvas header = getHeader();
		// The header and footer are optional, and paintCanvas skips a null one, but the body below
		// must exist.
		paintCanvas(g2d, header, info);
		
		Canvas footer = getFooter();
		paintCanvas(g2d, footer,info);
		
		Page bodypage = getBody();
		
		if(bodypage==null)
		{
			throw new KDException(new ErrorCode("print-exception", "%s"),
                    new Object[] { ResManager.loadKDString("paper 不能为空", "Paper_0", "bos-print-core", new Object[0]) });
		}
		
		// A body with its own painter info, for example its own scale, is painted with that info;
		// otherwise it inherits the caller's.
		PainterInfo pInfo = null;
		pInfo = bodypage.getPainterInfo();
		if(pInfo==null)
			pInfo = info;
		paintCanvas(g2d, bodypage, pInfo);
		
	}

	private void paintWaterMark(Graphics g,PainterInfo info){
		if(this.waterMark == null)
			return;
		
		Rectangle2D.Float rect = this.getPainterBounds();
		// An empty or null parsed text skips the watermark, so no bounds are set on it.
		String text = this.waterMark.getParserText(info);
		if(text == null || "".equals(text))
			return;
		Graphics2D g2d = (Graphics2D)g;
		Font font = this.waterMark.getStyle().getFont();
		Rectangle2D fontRect = font.getStringBounds(text, g2d.getFontRenderContext());
		// Adding 2.5 before truncating rounds the width up with some padding, for example 97.3
		// becomes 99, while adding 0.5 to the height rounds it to the nearest integer.
		int strwidth = (int)(fontRect.getWidth() + 2.5);
		int strHeight = (int)(fontRect.getHeight() + 0.5);
		int rotation = this.waterMark.getStyle().getRotation();
		float width = strwidth;
		float height = strHeight;
		
		// For a rotated text the box becomes the bounds of the rotated rectangle, for example
		// width 100, height 20 and rotation 30 give 100·cos30 + 20·sin30 ≈ 96.6 wide and 100·sin30
		// + 20·cos30 ≈ 67.3 high. The absolute angle is used, so plus and minus 30 give the same
		// box.
		if(Math.abs(rotation)>0)
		{
			width = widthWhenRotation(strwidth, rotation) + heightWhenRotation(strHeight, rotation);
			height = heightWhenRotation(strwidth, rotation) + widthWhenRotation(strHeight, rotation);
		}
		
		// The offsets use only the page width and height, so the watermark is centred relative to
		// the page's own origin.
		this.waterMark.setPainterBounds((rect.width - width)/2,
				(rect.height - height)/2, width, height);
		
		paintCanvas((Graphics2D)g, this.waterMark, info);
	}
	
	private float widthWhenRotation(float width,int rotation){
		return (float)(width * Math.cos(Math.toRadians(Math.abs(rotation))));
	}
	
	private float heightWhenRotation(float width,int rotation){
		return (float)(width * Math.sin(Math.toRadians(Math.abs(rotation))));
	}
	
	/**
	 * 在组件所在的裁剪区域内按缩放比例绘制组件
	 * @param g2d
	 * @param canvas
	 * @param info
	 */
	private void paintCanvas(Graphics2D g2d,IPainter canvas,PainterInfo info)
	{
		// Works on a copy of the context so that the clip, translation and scale set here never
		// reach the caller's Graphics.
		if(canvas == null)
			return;
		
		Graphics2D g = (Graphics2D)g2d.create();
		Rectangle2D.Float b = canvas.getPainterBounds();
		//防止部分组件因为缩放之后显示不下
		b.width =  (float) (b.width * info.getScaleX());
		b.height = (float) (b.height * info.getScaleY());
		Rectangle rect = g.getClipBounds();
		// Pads the clip by 3 pixels on the left and top and extends it to x + width + 1, so thin
		// edges such as border lines are not cut off after truncation to int.
		Rectangle rc = new Rectangle((int)b.x - 3, (int)b.y - 3, (int)b.width + 4, (int)b.height + 4);
		// Intersecting with the current clip means a child can never paint outside the area the
		// caller allowed.
		Rectangle r2 = SwingUtilities.computeIntersection(rect.x, rect.y, rect.width, rect.height, rc);
		g.setClip(r2);

		Point2D.Float p = canvas.getPainterLocation();
		g.translate(p.x, p.y);
		// Scaling is skipped at exactly 1.0 on both axes to avoid a needless transform.
		if(info.getScaleX()!=1.0 || info.getScaleY()!=1.0)
			g.scale(info.getScaleX(), info.getScaleY());
		canvas.painting(g,info);
		// The inverse scale and translation undo the transform before dispose.
		if(info.getScaleX()!=1.0 || info.getScaleY()!=1.0)
			g.scale(1/info.getScaleX(), 1/info.getScaleY());
		//还原变换
		g.translate(-p.x, -p.y);
		g.dispose();
	}

	public void setIndex(int index)
	{
		this.paperIndex = index;
	}

	public int getIndex()
	{
		return paperIndex;
	}
	
	public void setBody(Page thePage)
	{
		this.body = thePage;
	}

	public Page getBody()
	{
		return this.body;
	}

	public short getPaperType()
	{
		return this.paperType;
	}

	/**
	 * Besides storing the info, stamps this page's index on it, so the argument must not be null.
	 */
	public void setPainterInfo(PainterInfo printPainterInfo)
	{
		super.setPainterInfo(printPainterInfo);
		printPainterInfo.setPaperIndex(getIndex());
	}
	
	public void setWaterMark(MixVariantLabelCell waterMark){
		this.waterMark = waterMark;
	}
	
	public void setBackGroundImage(Image backImage)
	{
		this.backGroundImage = backImage;
	}

	public void setBackGroundImageFillMode(byte mode)
	{
		this.backGroundImageFillMode  = mode;
	}

	public void setHeader(Canvas head)
	{
		this.header = head;
	}


	public void setFooter(Canvas foot)
	{
		this.footer = foot;
	}

	public Canvas getHeader()
	{
		return this.header;
	}

	public Canvas getFooter()
	{
		return this.footer;
	}

	public float getContentHeight()
	{
		// Needs a body to be set. Starts at 1 and, whenever a child's bottom edge (y + height) is
		// past the current value, sets the result to that edge plus 1, for example bottoms of 50
		// and 80 give 81.
		List children = this.body.getAllPainter();
		float height = 1;
		int size = children.size();
		for(int i=0;i<size;i++)
		{
			BasicPainter p = (BasicPainter)children.get(i);
			float theY = p.y+p.height;
			if(theY>height)
				height = theY+1;
		}
		return height;
	}
	
	/**
	 * The result type is inferred from the caller's assignment; the cast is unchecked, so a wrong
	 * type surfaces as a ClassCastException at the caller.
	 */
	@SuppressWarnings("unchecked")
	public <IPrintJob> IPrintJob getPrintJob() {
		return (IPrintJob) getPainterInfo().invokeGet("getPrintJob");
	}

	public boolean isDynamicPaper() {
		return isDynamicPaper;
	}

	public void setDynamicPaper(boolean isDynamicPaper) {
		this.isDynamicPaper = isDynamicPaper;
	}
	
}
