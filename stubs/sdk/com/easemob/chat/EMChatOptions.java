// Stand-in for the Easemob chat SDK (not served by any registry): the chat options object; the app sets no option.
package com.easemob.chat;

public class EMChatOptions {
}
