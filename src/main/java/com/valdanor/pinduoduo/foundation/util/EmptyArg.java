package com.valdanor.pinduoduo.foundation.util;

// Marker type used to select an overloaded constructor.
public class EmptyArg {}
