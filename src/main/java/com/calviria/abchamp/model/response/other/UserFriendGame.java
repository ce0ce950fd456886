/*
 * Adds a game id and a game type to UserShortInfo; callSuper = true makes equals and hashCode also
 * compare the inherited user fields.
 */
package com.calviria.abchamp.model.response.other;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
public class UserFriendGame extends UserShortInfo implements Serializable {
  private Long gameId;
  private String gameType;
}
