package com.obnonex.managementconsole.domain;

/**
 * Intended to be a parent class for grouped validation of resource entities and request objects.
 */
@SuppressWarnings("unused")
public abstract class BaseRequest {
}
