package com.ixtenia.stub;

/** The stand-in server's endpoints for the app's widgets area. */
class WidgetsApi {

    WidgetsApi(StubServer s) {
    }
}
