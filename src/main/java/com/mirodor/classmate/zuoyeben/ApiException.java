package com.mirodor.classmate.zuoyeben;

/**
 * Thrown when the server answers {@code "errorCode":"10005"} (the token is refused). It is a
 * {@link TokenInvalidException} and a {@link RequestException}, so every catch of the three sees it.
 */
public class ApiException extends TokenInvalidException {
}
