/*
 * Maps an HTTP status, plus an optional cause, message and parsed JSON error body, to a domain
 * exception. It follows the same code table as convertAnError but works from values already taken
 * out of the error.
 */
package com.dalvitor.dalvitor_mobile_android.core.service.http;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvitor.dalvitor_mobile_android.core.dto.ExceptionDefinitionDto;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiServerException;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiUserException;

import java.io.IOException;

import org.json.JSONObject;

public class ResponseExceptionBuilder {
    /**
     * Returns null for 400 or 500 when both errObj and message are null. Throws GiCoreException
     * for any other code when there is no throwable and no non-blank message.
     */
    public static Throwable buildException(int httpCode, Throwable throwable, String message, JSONObject errObj){
        Throwable handledThrowable = null;

        // Both codes go straight to a connection exception, with no detail check as in
        // convertAnError.
        if (httpCode == -1 || httpCode == 0) {
            handledThrowable = new GiServerConnectionException();
        } else if (httpCode == 404) {
            handledThrowable = new GiServerResourceNotFoundExcetion();
        } else if (httpCode == 400 || httpCode == 500) {
            if (errObj != null)  {
                ExceptionDefinitionDto dto = null;
                GiJsonDeserializeException deserializeException = null;
                //parse exception dto
                try {
                    ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

                    // errObj is written back to text and parsed into ExceptionDefinitionDto. If
                    // parsing throws, the GiJsonDeserializeException becomes the result.
                    dto = objectMapper.readValue(errObj.toString(),ExceptionDefinitionDto.class);
                } catch (IOException e) {
                    deserializeException = new GiJsonDeserializeException(errObj.toString(),ExceptionDefinitionDto.class,e);
                }

                if(dto != null){
                    if(httpCode == 400)
                    {
                        // No ANError is attached here, but the data is still copied so handle can
                        // fill in the message arguments.
                        GiUserException userException = new GiUserException(dto.getMessage(),dto.getCode());
                        handledThrowable = userException;
                        userException.setData(dto.getData());
                    }else {
                        handledThrowable = new GiServerException(dto.getStackTrace());
                    }
                }else {
                    handledThrowable = deserializeException;
                }
            } else if (message != null) {
                handledThrowable = new GiServerException(message);
            }
        } else if (httpCode == 401) {
            handledThrowable = new GiUnauthorizedAccessException();
        } else {
            // pass the throwable or message through
            if (throwable != null) {
                // When present, the throwable wins over the message and is wrapped as the cause.
                handledThrowable = new GiCoreException(throwable);
            } else if (message != null && !message.trim().isEmpty()) {
                handledThrowable = new GiCoreException(message);
            } else {
                throw new GiCoreException("Can not handle http exception with given parameters!");
            }

        }
        return handledThrowable;
    }
}
