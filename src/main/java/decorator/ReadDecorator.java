package decorator;

/** Decorations drawn over the reading page; the fragment only keeps a reference (no members are called yet). */
public class ReadDecorator {
}
