// Stand-in for the Facebook SDK's (3.x and 4.x) HTTP method of a Graph request.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
