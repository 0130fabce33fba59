package kd.bos.print.core.execute.render.painter;

/**
 * Marker put in a render queue when the producer is done: the consumer ends its output and stops.
 */
public class EndPaper extends APaperPainter<Object> {

    /**
     * A single shared instance, as the marker holds no state.
     */
    private static final EndPaper INSTANCE = new EndPaper();

    private EndPaper() {
    }

    public static EndPaper getInstance() {
        return INSTANCE;
    }
}
