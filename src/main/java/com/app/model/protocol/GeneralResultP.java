package com.app.model.protocol;

/**
 * Reply that carries only the common result fields.
 */
public class GeneralResultP extends BaseProtocol {
}
