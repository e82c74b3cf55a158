package solbevik.app22;

    /**
     * Callback that receives the string result of an async task.
     */
    public interface AsyncResponse {
        void processFinish(String output);
    }
