package control;

public class BookControllerImpl {
}
