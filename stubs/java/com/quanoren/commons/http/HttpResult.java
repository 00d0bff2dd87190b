/*
 * Stand-in: a small replacement for the HTTP result type of the maker's separate library, which
 * can't be had. It holds only the member this project calls.
 */
package com.quanoren.commons.http;

public interface HttpResult {

    int getResponseCode();
}
