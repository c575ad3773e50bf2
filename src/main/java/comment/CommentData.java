package comment;

import app.talnoria.TalnoRia;

/**
 * A chapter comment as the reader's footer keeps it (see TalnoRia for the fields).
 */
public class CommentData extends TalnoRia {
}
