package util.time;

public class RecommendBookInfo2 {
}
