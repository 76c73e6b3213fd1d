/*
 * Holds the parsed response object of type T; subclasses set it and report T's class.
 */
package com.ei.webservice;

public abstract class WebServiceParser<T extends WebServiceResponseInterface> {

    private T webServiceResponse;

    public T getWebServiceResponse() {
        return webServiceResponse;
    }

    protected void setWebServiceResponse(T webServiceResponse) {
        this.webServiceResponse = webServiceResponse;
    }

    public abstract Class<T> getWSResponseClass();
}
