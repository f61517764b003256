// Stand-in for the Sangfor VPN SDK (new generation): a message of a further login step.
package com.sangfor.ssl;

public class BaseMessage {
}
