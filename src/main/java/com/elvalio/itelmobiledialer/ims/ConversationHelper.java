/*
 * A final class with no fields or methods.
 */
package com.elvalio.itelmobiledialer.ims;

final class ConversationHelper {
}
