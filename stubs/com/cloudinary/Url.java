// Stand-in for Cloudinary (its dependencies don't resolve here): the delivery URL of an uploaded image.
package com.cloudinary;

public class Url {
  private final String cloudName;

  public Url(String cloudName) {
    this.cloudName = cloudName;
  }

  public String generate(String publicId) {
    return "https://res.cloudinary.com/" + cloudName + "/image/upload/" + publicId;
  }
}
