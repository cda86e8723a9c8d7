package com.valdanor.router;

/**
 * A service that lives once per process and is looked up by route name through
 * {@link Router#getGlobalService(Class)}.
 */
public interface GlobalService {
}
