package xa;

public interface FeeCallback {
}
