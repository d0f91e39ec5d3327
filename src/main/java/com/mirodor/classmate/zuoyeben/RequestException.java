package com.mirodor.classmate.zuoyeben;

/** A request that the server refused. Unchecked; the refused token is thrown as {@link ApiException}. */
public class RequestException extends RuntimeException {
}
