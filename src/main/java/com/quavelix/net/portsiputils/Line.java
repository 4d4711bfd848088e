package com.quavelix.net.portsiputils;

/**
 * A call line: MyApplication's lines are the sessions that findSessionByIndex hands out.
 */
public class Line extends Session {
}
