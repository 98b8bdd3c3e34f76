/*
 * Loads the conversational home screen's data once, when the view model is created, and exposes it
 * as a state flow plus one-off navigation effects. The init block starts fetchHomeData, which
 * opens the messenger through CommonRepository and then requests home cards from HomeRepository. A
 * failed card request sets Error. A successful one picks the recent-conversations card, may emit a
 * navigation effect for zero or one conversation, and builds the top bar and team presence states
 * from the messenger header before publishing Content. The companion factory builds the
 * repositories from Injector, and callers get the instance through create(owner).
 */
package io.intercom.android.sdk.m5.conversational.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope

import fj.q0_2

import io.intercom.android.sdk.Injector
import io.intercom.android.sdk.helpcenter.utils.networking.NetworkResponse
import io.intercom.android.sdk.identity.AppConfig
import io.intercom.android.sdk.m5.conversation.reducers.TeamPresenceReducer
import io.intercom.android.sdk.m5.conversation.reducers.reduceTopAppBarUiState
import io.intercom.android.sdk.m5.data.CommonRepository
import io.intercom.android.sdk.m5.home.data.HomeCards
import io.intercom.android.sdk.m5.home.data.HomeRepository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

class ConversationalHomeViewModel(
    private val homeRepository: HomeRepository,
    private val commonRepository: CommonRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val config: AppConfig = Injector.get().appConfigProvider.get()
) : ViewModel() {

    /**
     * Starts as Loading and changes once, to Error or Content. It never returns to Loading,
     * because fetchHomeData runs only from init.
     */
    private val _stateFlow = MutableStateFlow<ConversationalHomeState>(ConversationalHomeState.Loading)
    val stateFlow: StateFlow<ConversationalHomeState> = _stateFlow

    private val _effect = MutableSharedFlow<ConversationalHomeEffects>()
    /**
     * Re-shared in viewModelScope with a replay of 0, so collectors that subscribe later do not
     * receive effects emitted earlier.
     */
    val effect: SharedFlow<ConversationalHomeEffects> = _effect.shareIn(viewModelScope, q0_2.a, 0)

    init {
        // fetchHomeData launches its own coroutine on dispatcher, so this outer coroutine only
        // starts that job.
        viewModelScope.launch { fetchHomeData() }
    }

    companion object {
        private fun factory() = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The dispatcher and config parameters keep their defaults here: Dispatchers.IO
                // and the injected app config.
                val dataLayer = Injector.get().dataLayer
                return ConversationalHomeViewModel(
                    HomeRepository(),
                    CommonRepository(Injector.get().messengerApi, dataLayer),
                ) as T
            }
        }

        /**
         * ViewModelProvider returns the instance already stored for owner if there is one, so the
         * factory and the fetch run only on first creation per owner.
         */
        fun create(owner: ViewModelStoreOwner): ConversationalHomeViewModel =
            ViewModelProvider(owner, factory())[ConversationalHomeViewModel::class.java]
    }

    private fun fetchHomeData() {
        viewModelScope.launch(dispatcher) {
            // await comes before getHomeCards, so the card request starts only after openMessenger
            // finishes. The result may be null, and the header lookups below then pass null.
            val openMessengerDeferred = async { commonRepository.openMessenger() }

            val openMessengerResult = openMessengerDeferred.await()
            val configResult = homeRepository.getHomeCards()

            // All three failure kinds lead to the same Error state, and no error detail is kept.
            when (configResult) {
                is NetworkResponse.ClientError -> {
                    _stateFlow.value = ConversationalHomeState.Error
                   }
                is NetworkResponse.ServerError -> {
                    _stateFlow.value = ConversationalHomeState.Error
                   }
                is NetworkResponse.NetworkError -> {
                    _stateFlow.value = ConversationalHomeState.Error
                   }
                is NetworkResponse.Success -> {
                    val result = configResult.body
                    val configData =
                        result.cards.first { it is HomeCards.HomeRecentConversationData } as HomeCards.HomeRecentConversationData
                    val title = configData.cardTitle
                    val conversations = configData.conversations.map { it.build() }
                    val recentConversationsState = RecentConversationsState(title, conversations)
                    // With no or a single recent conversation, navigate straight to a conversation screen
                    when (configData.conversations.size) {
                        0 -> _effect.emit(ConversationalHomeEffects.NavigateToNewConversation)
                        1 -> _effect.emit(
                            ConversationalHomeEffects.NavigateToConversation(
                                configData.conversations.first().build().id
                            )
                        )
                    }
                    val topAppBarState = reduceTopAppBarUiState(
                        true,
                        false,
                        null,
                        openMessengerResult?.newConversationData?.header,
                        true,
                        config,
                        0
                    )
                    val teamPresenceUiState = TeamPresenceReducer.getTeamPresenceUiState(
                        openMessengerResult?.newConversationData?.header,
                        null, true
                    )
                    // Set only after any navigation emit above has returned.
                    _stateFlow.value = ConversationalHomeState.Content(topAppBarState, teamPresenceUiState, recentConversationsState)
                   }
            }
        }
    }
}
