/*
 * One notification: its title, message and creation time as text.
 */
package com.calviria.abchamp.app.model.dto.response;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class NotificationDto {
    private String title;
    private String message;
    private String createdAt;
}
