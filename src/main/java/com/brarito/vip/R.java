package com.brarito.vip;

/** Application-specific resources. */
public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_launcher_background = 2131165301;
    public static int ic_launcher_foreground = 2131165302;
    public static int ic_whatsapp = 2131165307;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;
    public static int ic_launcher_round = 2131492865;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131623968;

    private string() {}
  }

  public static final class style {
    public static int Theme_Brarito = 2131689757;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131820544;
    public static int data_extraction_rules = 2131820545;
    public static int file_paths = 2131820546;

    private xml() {}
  }
}
