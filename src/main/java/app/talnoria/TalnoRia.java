package app.talnoria;

public class TalnoRia {
}
