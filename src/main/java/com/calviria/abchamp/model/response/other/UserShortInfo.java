/*
 * Serializable user summary with id, name, reference, type, picture and balance; Lombok adds
 * accessors and chained setters, and UserFriendGame extends it.
 */
package com.calviria.abchamp.model.response.other;

import java.io.Serializable;
import java.math.BigInteger;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class UserShortInfo implements Serializable {
  private Long id;
  private String name;
  private String reference;
  private String userType;
  private String profilePicture;
  /**
   * BigInteger lets the balance exceed the range of long.
   */
  private BigInteger balance;
}
