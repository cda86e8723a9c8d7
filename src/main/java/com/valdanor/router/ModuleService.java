package com.valdanor.router;

/**
 * A service that a module offers to the others through the router.
 */
public interface ModuleService {
}
