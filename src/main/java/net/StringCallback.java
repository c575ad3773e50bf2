package net;

import http.TaskCallback;

/**
 * The stages of an ad-SDK request (before, success or error, after; cancel), as HttpApi and
 * VolleyRequests report them.
 */
public interface StringCallback<T> extends TaskCallback<T> {
}
