package chapter;

public class AdChapterInfo {
}
