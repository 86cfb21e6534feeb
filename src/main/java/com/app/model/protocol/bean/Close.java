package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

/**
 * Reply to ending or refusing a call; only the common result fields are read.
 */
public class Close extends BaseProtocol {
}
