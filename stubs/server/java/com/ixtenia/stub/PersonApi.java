package com.ixtenia.stub;

/** The stand-in server's endpoints for the app's person area. */
class PersonApi {

    PersonApi(StubServer s) {
    }
}
