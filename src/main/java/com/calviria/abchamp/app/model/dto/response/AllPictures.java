/*
 * A picture's path and its gender, as listed in the login answer's pictures array.
 */
package com.calviria.abchamp.app.model.dto.response;

import com.calviria.abchamp.app.model.enums.GenderType;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AllPictures {
    private String path;
    private GenderType gender;
}
