package app.route.target;

import tormero.router.api.RouterRequestBuilder;

// Relies entirely on the behaviour of the base builder.
public class DefaultRoute extends RouterRequestBuilder {
}
