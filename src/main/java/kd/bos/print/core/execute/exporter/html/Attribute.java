package kd.bos.print.core.execute.exporter.html;

/**
 * One html text attribute: a css property with its value, or a tag name without value. Attributes
 * sort by the order they were added in.
 */
public class Attribute implements Comparable<Attribute> {

    private String name;

    private String value;

    /**
     * Attributes with a lower order sort first. Equal orders compare as equal, whatever the name
     * and value.
     */
    private int order;

    public Attribute(String name, String value, int order) {
        this.name = name;
        this.value = value;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int compareTo(Attribute other) {
        // Integer.compare cannot overflow the way subtracting orders could.
        return Integer.compare(order, other.order);
    }
}
