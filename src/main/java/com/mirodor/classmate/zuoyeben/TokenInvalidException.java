package com.mirodor.classmate.zuoyeben;

/** The server refused the session's token. */
public class TokenInvalidException extends RequestException {
}
