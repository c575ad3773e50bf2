package tools;

/** Holds the shelf's controller state (unused apart from its field in the shelf). */
public class ShelfController {
}
