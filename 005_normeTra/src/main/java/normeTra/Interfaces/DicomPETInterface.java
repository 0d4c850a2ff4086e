/*
 * Declares an empty interface that carries no constants or methods of its own.
 */
package normeTra.Interfaces;

public interface DicomPETInterface
{
}
