package kd.bos.print.core.model.ui.component;

/**
 * The body of a paper: the canvas that holds the content of one printed page.
 */
public class Page extends Canvas {

	/**
	 * Adds nothing to Canvas. Paper.setBody and getBody are typed to Page, which keeps the body
	 * apart from the header and footer.
	 */
	public Page() {
		super();
	}
}
