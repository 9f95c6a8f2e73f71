package com.example.vod.vod;

import com.example.vod.vod.domain.basemodel.MessangerOutput;

/**
 * A response whose status is not OK; thrown by the status check, never retried.
 */
public class ApiServerException extends Exception {
    public final MessangerOutput.EnumStatus status;
    public final MessangerOutput.EnumStatusDet status_det;

    public ApiServerException(MessangerOutput.EnumStatus status, MessangerOutput.EnumStatusDet status_det) {
        // The message joins both codes, as in "ERROR_ACTION INVALID_AUTH", so a log shows the
        // detail without reading the fields.
        super(status + " " + status_det);
        this.status = status;
        this.status_det = status_det;
    }
}
