package unnamed;

public interface ResultConverter {
    Object convert(Continuation2 continuation2);
}
