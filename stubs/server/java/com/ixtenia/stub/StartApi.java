package com.ixtenia.stub;

/** The stand-in server's endpoints for the app's start area. */
class StartApi {

    StartApi(StubServer s) {
    }
}
