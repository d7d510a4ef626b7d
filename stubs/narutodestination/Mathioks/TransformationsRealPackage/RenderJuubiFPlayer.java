// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderJuubiFPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderJuubiFPlayer extends RenderBijuuBase { }
