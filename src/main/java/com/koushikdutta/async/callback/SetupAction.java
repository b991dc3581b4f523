/*
 * Declares a setup step that may throw, given a state machine and a completion callback.
 */
package com.koushikdutta.async.callback;

public interface SetupAction {
    public void run(com.koushikdutta.async.state.StateMachine stateMachine, CompletionCallback completion) throws Exception;
}
