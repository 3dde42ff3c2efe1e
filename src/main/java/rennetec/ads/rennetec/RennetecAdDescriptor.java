/*
 * Empty class with no fields or methods.
 */
package rennetec.ads.rennetec;

public class RennetecAdDescriptor
{
}
