package agent.service;

/** A panel answer: HTTP status (0 when none came), the parsed JSON body, and an error text. */
public final class Resolved {
    public final int status;
    public final Object payload;
    public final String error;

    public Resolved(int status, Object payload, String error) {
      this.status = status;
      this.payload = payload;
      this.error = error;
    }

    public boolean isSuccess() {
      return status >= 200 && status < 300 && error == null;
    }

    public String errorMessage() {
      if (error != null && !error.isEmpty()) {
        return error;
      }
      return status == 0 ? "پنل در دسترس نیست." : "پنل خطا داد (" + status + ").";
    }
  }
