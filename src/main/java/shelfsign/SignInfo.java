package shelfsign;

/** Today's sign-in state shown on the shelf: the page to open, its id and a title. */
public class SignInfo {
    public String id;
    public String url;
    public String title;
    /** 0 not signed today, 1 signed. */
    public int state;
}
