package chapter;

public class AutoSubscribeManager {
}
