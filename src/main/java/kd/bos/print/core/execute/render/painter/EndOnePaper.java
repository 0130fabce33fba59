package kd.bos.print.core.execute.render.painter;

/**
 * Marker put in a render queue to close the current output file; the consumer stays for the next
 * file.
 */
public class EndOnePaper extends APaperPainter<Object> {

    /**
     * One shared instance; the marker carries no state of its own.
     */
    private static final EndOnePaper INSTANCE = new EndOnePaper();

    private EndOnePaper() {
    }

    public static EndOnePaper getInstance() {
        return INSTANCE;
    }
}
