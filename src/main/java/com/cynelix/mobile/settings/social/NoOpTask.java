package com.cynelix.mobile.settings.social;

/**
 * Runs nothing; onAccountUpdated still posts a task, like every other event.
 */
final class NoOpTask implements Runnable {

    @SuppressWarnings("unused")
    private final AccountsEventListener owner;

    NoOpTask(AccountsEventListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
    }

}
