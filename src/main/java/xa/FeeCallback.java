package xa;

/**
 * Result of a chapter fee request: success means the chapter is paid and may be opened. tag is
 * the value given with the request.
 */
public interface FeeCallback {

    void onResult(FeeRequest request, boolean success, Object tag);
}
