/*
 * A BaseResponse typed to an array of TransHistory entries.
 */
package com.calviria.abchamp.app.model.dto.response;

import com.calviria.abchamp.model.response.BaseResponse;

public class TransHistoryResponse extends BaseResponse<TransHistory[]> {
}
