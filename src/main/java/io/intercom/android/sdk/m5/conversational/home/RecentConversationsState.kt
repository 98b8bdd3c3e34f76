/*
 * Holds the card title and built conversations shown in the recent-conversations list.
 */
package io.intercom.android.sdk.m5.conversational.home

import io.intercom.android.sdk.models.Conversation

data class RecentConversationsState(val title: String, val conversations: List<Conversation>)
