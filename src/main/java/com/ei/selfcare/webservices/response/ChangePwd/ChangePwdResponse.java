/*
 * Response type for a password change, adding nothing to WebServiceResponse.
 */
package com.ei.selfcare.webservices.response.ChangePwd;

import com.ei.webservice.WebServiceResponse;

public class ChangePwdResponse extends WebServiceResponse {
}
