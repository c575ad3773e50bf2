package adparams;

public class ChapterAdParams {
}
